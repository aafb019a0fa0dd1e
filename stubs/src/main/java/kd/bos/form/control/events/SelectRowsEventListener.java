// Stand-in of the host platform: listener of row selection (no calls reach it here).
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
}
