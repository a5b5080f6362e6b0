package unnamed;

/** Told when the focus of a SettingsForm moves onto an item and off it. */
public interface FormListener {

    void itemSelected(ItemEvent event);

    void itemUnselected(ItemEvent event);
}
