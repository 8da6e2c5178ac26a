/*
 * Plain holder whose map and two lists start empty rather than null. sortInfo and unzipList hold
 * string ids like the map's keys.
 */
package com.ralrivia.tool.bean.settings;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.storage.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The download store's state: the archives by id, their order, and which are unpacked.
 */
public class DownloadInfoBean extends BaseBean {
    public HashMap<String, EntityArchiveBean> mCacheInfoMap = new HashMap<>();
    public List<String> sortInfo = new ArrayList<>();
    public List<String> unzipList = new ArrayList<>();
}
