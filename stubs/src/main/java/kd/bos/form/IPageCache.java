// Stand-in of the host platform: the text cache of a page.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);
}
