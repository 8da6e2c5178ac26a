package app.lorrenix;

import com.ralrivia.tool.bean.archive.LorreNixFileBean;

import app.model.base.PagedModel;

/**
 * Paged view of LorreNixFileBean items that adds no methods.
 */
public interface LorreNixView extends PagedModel<LorreNixFileBean> {
}
