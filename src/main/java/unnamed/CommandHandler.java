package unnamed;

/** Receives the commands of soft keys, menu items and action widgets. */
public interface CommandHandler {

    void handleCommand(CommandEvent event);
}
