package valmelio.memopad.colornote.view.slidmenu;

/**
 * Implemented by an adapter whose rows are SlidingMenus, so that at most one row's menu stays
 * open at a time.
 */
public interface SlidMenuAdapterInterface {

    /**
     * The row the user touched last.
     */
    SlidingMenu getScrollingMenu();

    void setScrollingMenu(SlidingMenu scrollingMenu);

    /**
     * Remembers the row whose menu has just opened.
     */
    void holdOpenMenu(SlidingMenu slidingMenu);

    /**
     * Closes the remembered open row, if any.
     */
    void closeOpenMenu();

    SlidMenuAdapterInterface getAdapter();
}
