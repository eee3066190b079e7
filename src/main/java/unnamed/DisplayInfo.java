/*
 * Three display strings an item supplies: title, subtitle and detail.
 */
package unnamed;

public interface DisplayInfo {
    public String getTitle();

    public String getSubtitle();

    public String getDetail();
}
