package com.baoyz.swipemenulistview;

/** Stand-in for the swipe-menu list library's menu builder (not served): fills each row's menu. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
