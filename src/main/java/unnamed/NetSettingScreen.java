/*
 * Builds a settings panel with choice lists for link underlining, page colours, line interval,
 * network mode and page optimization, plus three cleanup actions. initLayout creates the widgets
 * and then calls loadSettings, which selects items from the current Config and PageSettings
 * values. handleCommand writes the selections back on save, reselects the stored values on the
 * right key, and forwards any other unconsumed action to MenuHandler. initLayout must run before
 * loadSettings or handleCommand use the choice fields, because those fields are assigned only
 * there.
 */
package unnamed;

public class NetSettingScreen extends SettingsForm {
    private ChoiceNode underlineLinksChoice;
    private ChoiceNode colorPagesChoice;
    private ChoiceNode intervalChoice;
    private ChoiceNode networkChoice;
    private ChoiceNode optimizePageChoice;
    /**
     * Outer container that holds the vertical content list and shares one Padding object with it.
     */
    private Container scrollArea;

    /**
     * Sets only the title and the soft keys; the widgets are built later, in initLayout.
     */
    public NetSettingScreen() {
        setTitle("Настройки");
        setupCommands();
    }

    /**
     * Item order is part of the contract. loadSettings and handleCommand treat index 0 as "Да"
     * (true) and 1 as "Нет". Interval items "1".."3" sit at indices 0..2, and network indices
     * equal Config.networkMode.
     */
    public void initLayout() {
        scrollArea = new Container();
        // With width 240 and the 3 px scroll bar, choices are 235 px wide.
        int availWidth = MainCanvas.getInstance().getWidth() 
            - 3 - 2;
        
        Container contentList = new Container(new VerticalLayout());
        Padding padding = new Padding(Dimensions.get(6));
        contentList.setPadding(padding);
        scrollArea.setPadding(padding);
        
        // One LineBreakNode from getInstance is added again and again between rows instead of a
        // new node each time.
        LineBreakNode lineBreak1 = LineBreakNode.getInstance();
        TextNode spacer = new TextNode();
        spacer.setFocusable(true);
        contentList.add(spacer);
        
        TextNode underlineLabel = new TextNode("Подчёркивать ссылки :");
        underlineLabel.setFocusable(false);
        contentList.add(underlineLabel);
        contentList.add(lineBreak1);
        
        underlineLinksChoice = new ChoiceNode();
        underlineLinksChoice.setWidth(availWidth);
        underlineLinksChoice.add(new ItemNode("Да"));
        underlineLinksChoice.add(new ItemNode("Нет"));
        contentList.add(underlineLinksChoice);
        contentList.add(lineBreak1);
        
        TextNode colorLabel = new TextNode("Цветные страницы :");
        colorLabel.setFocusable(false);
        contentList.add(colorLabel);
        contentList.add(lineBreak1);
        
        colorPagesChoice = new ChoiceNode();
        colorPagesChoice.setWidth(availWidth);
        colorPagesChoice.add(new ItemNode("Да"));
        colorPagesChoice.add(new ItemNode("Нет"));
        contentList.add(colorPagesChoice);
        contentList.add(lineBreak1);
        
        TextNode intervalLabel = new TextNode("Межстрочный интервал :");
        intervalLabel.setFocusable(false);
        contentList.add(intervalLabel);
        contentList.add(lineBreak1);
        
        intervalChoice = new ChoiceNode();
        intervalChoice.setWidth(availWidth);
        intervalChoice.add(new ItemNode("1"));
        intervalChoice.add(new ItemNode("2"));
        intervalChoice.add(new ItemNode("3"));
        contentList.add(intervalChoice);
        contentList.add(lineBreak1);
        contentList.add(lineBreak1);
        contentList.add(lineBreak1);
        contentList.add(new SpacerNode());
        
        TextNode networkLabel = new TextNode("Сеть :");
        networkLabel.setFocusable(false);
        contentList.add(networkLabel);
        contentList.add(lineBreak1);
        
        networkChoice = new ChoiceNode();
        networkChoice.setWidth(availWidth);
        networkChoice.add(new ItemNode("Прямое соединение"));
        networkChoice.add(new ItemNode("WAP прокси"));
        contentList.add(networkChoice);
        contentList.add(lineBreak1);
        
        TextNode optimizeLabel = new TextNode("Оптимизация страницы :");
        optimizeLabel.setFocusable(false);
        contentList.add(optimizeLabel);
        contentList.add(lineBreak1);

        optimizePageChoice = new ChoiceNode();
        optimizePageChoice.setWidth(availWidth);
        optimizePageChoice.add(new ItemNode("Да"));
        optimizePageChoice.add(new ItemNode("Нет"));
        contentList.add(optimizePageChoice);
        contentList.add(lineBreak1);
        
        // Called after all five choices exist and before the actions are added, because it selects
        // an item in every choice field.
        loadSettings();
        
        contentList.add(new SpacerNode());
        
        // The action names are cleanup commands. Unconsumed actions in handleCommand are forwarded
        // to MenuHandler, which maps them to its cleanup handler.
        ActionNode clearCookieAction = new ActionNode("Очистить Cookie");
        clearCookieAction.setAction("cleanCookie");
        clearCookieAction.setListener(this);
        contentList.add(clearCookieAction);
        contentList.add(lineBreak1);
        
        ActionNode clearHistoryAction = new ActionNode("Очистить Историю");
        clearHistoryAction.setAction("cleanHistory");
        clearHistoryAction.setListener(this);
        contentList.add(clearHistoryAction);
        contentList.add(lineBreak1);
        
        ActionNode clearCacheAction = new ActionNode("Очистить Кэш");
        clearCacheAction.setAction("cleanCache");
        clearCacheAction.setListener(this);
        contentList.add(clearCacheAction);
        contentList.add(lineBreak1);

        scrollArea.setContent(contentList);
        setContent(scrollArea);
        
        // Focus the second selectable item
        boolean firstItem = true;
        int itemCount = contentList.size();
        for (int i = 0; i < itemCount; i++) {
            ListItem item = contentList.get(i);
            if (item.isSelectable()) {
                if (firstItem) {
                    firstItem = false;
                } else {
                    item.focus();
                    break;
                }
            }
        }
    }

    /**
     * Hiding needs no cleanup here, and the selections stay until the next loadSettings.
     */
    public void onHidden() {
    }

    /**
     * The base form sees the event first, and only unconsumed events reach the branches here.
     * Saving matches the selected item labels rather than indices, so a label that matches no
     * branch leaves that setting unchanged.
     */
    public void handleCommand(CommandEvent event) {
        super.handleCommand(event);
        if (!event.isConsumed()) {
            String action = event.getCommand();
            int intervalValue;
            String optimizeText;
            String intervalText;
            String colorText;
            String underlineText;
            if ("ok_netsetting".equals(action)) {
                if ("Прямое соединение".equals(networkChoice.getSelectedItem().getLabel())) {
                    Config.networkMode = 0;
                } else if ("WAP прокси".equals(networkChoice.getSelectedItem().getLabel())) {
                    Config.networkMode = 1;
                }

                optimizeText = optimizePageChoice.getSelectedItem().getLabel();
                if (optimizeText.equals("Да")) {
                    Config.optimizePages = true;
                } else if (optimizeText.equals("Нет")) {
                    Config.optimizePages = false;
                }

                // Both flags are set on every save, whether or not any value changed.
                Config.settingsChanged = true;
                Config.settingsPending = true;

                underlineText = underlineLinksChoice.getSelectedItem().getLabel();
                if (underlineText.equals("Да")) {
                    PageSettings.underlineLinks = true;
                } else if (underlineText.equals("Нет")) {
                    PageSettings.underlineLinks = false;
                }

                colorText = colorPagesChoice.getSelectedItem().getLabel();
                if (colorText.equals("Да")) {
                    PageSettings.colorPages = true;
                } else if (colorText.equals("Нет")) {
                    PageSettings.colorPages = false;
                }

                // The selected label is parsed as the interval, so "3" gives 3; a non-numeric
                // label falls back to 2.
                intervalText = intervalChoice.getSelectedItem().getLabel();

                try {
                    intervalValue = Integer.parseInt(intervalText);
                } catch (NumberFormatException ex) {
                    intervalValue = 2;
                }

                PageSettings.interval = intervalValue;
                setVisible(false);
            } else if ("rightbutton".equals(action)) {
                loadSettings();
                setVisible(false);
            } else {
                // Anything else, including the cleanup action ids, takes MenuHandler's string
                // path, which re-reads the current tab's page and drops its handler map
                // afterwards.
                MenuHandler.getInstance().handleCommand(action);
            }
        }
    }

    /**
     * The left soft key carries the action id "ok_netsetting", which selects the save branch in
     * handleCommand; the right one keeps "rightbutton".
     */
    private void setupCommands() {
        screen.getNavCommand().setLabel("Назад");
        screen.getMenuCommand().setCommand("ok_netsetting");
        screen.getMenuCommand().setLabel("Сохранить");
    }

    /**
     * Maps stored values back to item indices: true is index 0 and false is index 1. Interval 1 to
     * 3 goes to index 0 to 2, and any other value goes to index 1 ("2"), so interval 5 shows "2".
     */
    private void loadSettings() {
        if (PageSettings.underlineLinks) {
            underlineLinksChoice.setSelectedIndex(0);
        } else {
            underlineLinksChoice.setSelectedIndex(1);
        }

        if (PageSettings.colorPages) {
            colorPagesChoice.setSelectedIndex(0);
        } else {
            colorPagesChoice.setSelectedIndex(1);
        }

        int intervalValue = PageSettings.interval;
        if (intervalValue == 1) {
            intervalChoice.setSelectedIndex(0);
        } else if (intervalValue == 2) {
            intervalChoice.setSelectedIndex(1);
        } else if (intervalValue == 3) {
            intervalChoice.setSelectedIndex(2);
        } else {
            intervalChoice.setSelectedIndex(1);
        }

        // The network index is taken directly from Config.networkMode with no range check, so the
        // value must be 0 or 1 to match the two items.
        networkChoice.setSelectedIndex(Config.networkMode);

        if (Config.optimizePages) {
            optimizePageChoice.setSelectedIndex(0);
        } else {
            optimizePageChoice.setSelectedIndex(1);
        }
    }
}
