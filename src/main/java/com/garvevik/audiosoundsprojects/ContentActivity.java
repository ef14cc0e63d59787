package com.garvevik.audiosoundsprojects;

/**
 * The launcher: the pack-list screen. PackListActivity sets its layout in setupLayout and builds
 * the list in onCreate, so nothing more is laid out here.
 */
public class ContentActivity extends PackListActivity {

    /**
     * An empty override; the whole pack list comes from PackListActivity.
     */
    @Override
    protected void initLayout() {
    }
}
