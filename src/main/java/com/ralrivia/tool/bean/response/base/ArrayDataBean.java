/*
 * Plain page holder. Its list starts as an empty list, so a newly built page never has a null
 * list.
 */
package com.ralrivia.tool.bean.response.base;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: its items, the page number, the page count and the item count.
 */
public class ArrayDataBean<T> {
    public List<T> list = new ArrayList<>();
    public int curr_page;
    public int total_page;
    public int total;
}
