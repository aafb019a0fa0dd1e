// Stand-in of the host platform: listener called before a picker (F7) opens.
package kd.bos.form.field.events;

@FunctionalInterface
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
