/*
 * Feed screen opened as a sub page, with a back button and swipe-back but no category header.
 */
package com.elvevik.friends;

public class CategoryContentActivity extends MainActivity {

    @Override
    protected boolean isSubPage() {
        return true;
    }

    @Override
    protected boolean hasCategoryHeader(){
        return false;
    }
}
