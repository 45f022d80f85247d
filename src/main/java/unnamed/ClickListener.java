package unnamed;

/**
 * Receives a widget's commands: -2 left soft key or fire, -3 right soft key, 1 a tap on an item;
 * a ScrollablePanel sends its new index.
 */
public interface ClickListener {
    /**
     * source names the sending widget, so one listener can serve several widgets.
     */
    void onClick(Object source, int command);
}
