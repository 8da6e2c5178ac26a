/*
 * Models a server answer with a generic payload, and lets callers build a paged answer locally.
 * The Builder fills an ArrayDataBean, and build copies its page number and page count into the
 * outer curPage and totalPages so that both levels agree.
 */
package com.ralrivia.tool.bean.response.base;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A server answer: code 0 (or 999) is success, msg explains a failure; list answers also carry
 * their page.
 */
public class ResponseBean<T> {
    @JSONField(name = "code")
    public int code;

    @JSONField(name = "msg")
    public String msg;

    @JSONField(name = "data")
    public T data;

    @JSONField(name = "curPage")
    public int curPage;

    @JSONField(name = "totalPages")
    public int totalPages;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public ResponseBean() {
    }

    /**
     * Wraps a list of items into an answer holding one page of them.
     */
    public static class Builder<T> {
        private final ArrayDataBean<T> page = new ArrayDataBean<>();

        public Builder<T> setList(List<T> list) {
            // A null list is ignored, which leaves the empty list the page started with.
            if (list != null) {
                page.list = list;
            }
            return this;
        }

        public Builder<T> setCurrentPage(int currentPage) {
            page.curr_page = currentPage;
            return this;
        }

        public Builder<T> setTotalCount(int totalCount) {
            page.total = totalCount;
            return this;
        }

        public Builder<T> setTotalPages(int totalPages) {
            page.total_page = totalPages;
            return this;
        }

        public ResponseBean<ArrayDataBean<T>> build() {
            ResponseBean<ArrayDataBean<T>> response = new ResponseBean<>();
            response.data = page;
            // These values are copied at build time. Setters called on the Builder afterwards
            // still change the shared page object, but not these two fields.
            response.curPage = page.curr_page;
            response.totalPages = page.total_page;
            return response;
        }
    }
}
