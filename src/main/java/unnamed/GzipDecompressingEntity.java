/*
 * Wraps an HTTP entity whose body is gzip-compressed and hands out a stream that inflates it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {

	public GzipDecompressingEntity (final HttpEntity entity) {
		super(entity);
	}

	@Override
    public InputStream getContent()
        throws IOException, IllegalStateException {

        // Each call builds a new GZIPInputStream, which reads the gzip header when constructed and
        // so can throw IOException here.
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }

}
