/*
 * Consent request. The constructor passes the ConsentRequest params and the credentials built from
 * environment and clientId to the base request. The form body carries the code, nonce and scopes,
 * and handleResponse passes the response body to parseResponse.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

/**
 * Consent request carrying an authorization code, a nonce and the requested scopes.
 */
public final class ConsentCodeRequest extends BaseApiRequest {
    public String authCode;
    private List scopes;
    private String nonce;

    public ConsentCodeRequest(TaskSource callbackLifecycle, RequestDetails paypalSdkConfig, String environment, RequestListener listener, String clientId, String authCode, String nonce, List scopes) {
        super(Params.ConsentRequest, callbackLifecycle, paypalSdkConfig, listener, buildCredentials(environment, clientId));
        this.authCode = authCode;
        this.nonce = nonce;
        this.scopes = scopes;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final String getFormParams() {
        HashMap params = new HashMap();
        params.put("code", this.authCode);
        params.put("nonce", this.nonce);
        // Scopes are joined with single spaces into one value, so [openid, email] becomes openid
        // email.
        params.put("scope", StreamUtils.join(this.scopes, " "));
        return StreamUtils.formEncode(params);
    }

    @Override
    public final String getJsonBody() {
        return "{\"code\":\"EOTHbvqh0vwM2ldM2QIXbjVw0hZNuZEJLqdWmfTBLLSvGfqgyy9GKvjGybIxyGMd7gHXCXVtymqFQHS-J-4-Ir6u2LUVVdyLKonwTtdFw9qhBaMb4NZuZHKS0bGxdZlRAB3_Fk8HX2r3z8j03xScx4M\",\"scope\":\"https://uri.paypal.com/services/payments/futurepayments\"}";
    }

    @Override
    public final void handleResponse() {
        parseResponse(getResponseBody());
    }
}
