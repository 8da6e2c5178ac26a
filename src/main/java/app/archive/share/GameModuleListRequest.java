/*
 * List request typed for GameModuleItemBean that adds nothing to ListRequest.
 */
package app.archive.share;

import com.ralrivia.tool.bean.resp.GameModuleItemBean;

import app.net.callback.ListRequest;

public class GameModuleListRequest extends ListRequest<GameModuleItemBean> {
}
