/*
 * Paged variant of the bus request whose result is a list of T. setPage and setPageSize write
 * their values into the request bean as strings, where collectParams can pick them up for the
 * signature and body. getResponseType asks the HTTP client for a list type instead of a
 * single-entity type.
 */
package app.net.callback;

import com.ralrivia.tool.bean.request.HttpClientInst;

import java.lang.reflect.Type;
import java.util.List;

public abstract class ListRequest<T> extends BusApiRequest<List<T>> {

    public static final int DEFAULT_PAGE_SIZE = 10;

    public void setPage(int page) {
        request.page = String.valueOf(page);
    }

    public void setPageSize(int size) {
        request.page_size = String.valueOf(size);
    }

    @Override
    public Type getResponseType() {
        Type superClass = getClass().getGenericSuperclass();
        return HttpClientInst.getIns().getListType(superClass);
    }

}
