/*
 * Keeps, for each context object, a list of the dialogs registered for it, so a screen can
 * dismiss, hide, reshow or look up its dialogs as a group. Callers register dialogs with addDialog
 * or addDialogForOwner. The other methods walk the list stored under the same context key. A
 * dialog dismissed without error also leaves its list, but hideOrDismiss and showDialogs keep
 * LogoutDialog instances. One shared instance is handed out by getInstance.
 */
package app.dialog2;

import android.content.Context;
import android.os.Looper;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog.LogoutDialog;
import app.ui.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：dialog管理
 */
public class DialogManager {
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    /**
     * Keyed by the Context passed in, using its equals and hashCode. Lists keep insertion order,
     * and addDialog never stores the same dialog twice in one list.
     */
    private HashMap<Object, List<BaseDialog>> dialogMap = new HashMap<>();
    private static volatile DialogManager instance;

    private DialogManager() {
    }

    /**
     * A lookup for an unseen context stores a new empty list. findDialog and isEmpty therefore
     * add keys too.
     */
    private List<BaseDialog> getDialogList(Context context) {
        List<BaseDialog> list = this.dialogMap.get(context);
        if (list == null) {
            list = new ArrayList<>();
            this.dialogMap.put(context, list);
            return list;
        }
        return list;
    }

    public static DialogManager getInstance() {
        // Locks on every call, so the first caller creates the instance and all later callers get
        // that same object.
        synchronized (DialogManager.class) {
            if (instance == null) {
                instance = new DialogManager();
            }
        }
        return instance;
    }

    private void dismissAll(final Context context) {
        // The entry leaves the map before any dialog is dismissed, so the context key is gone even
        // if some dismissNow calls throw. A dialog whose dismissal fails stays only in the
        // detached list.
        final List<BaseDialog> list = this.dialogMap.remove(context);
        if (list != null) {
            Iterator<BaseDialog> it = list.iterator();
            while (it.hasNext()) {
                BaseDialog baseDialog = it.next();
                try {
                    baseDialog.dismissNow();
                    it.remove();
                } catch (Exception unused) {
                }
            }
        }
    }

    public void addDialog(Context context, BaseDialog baseDialog) {
        List<BaseDialog> dialogList = getDialogList(context);
        // Duplicates are skipped via contains, which compares with the dialog's equals.
        if (!dialogList.contains(baseDialog)) {
            dialogList.add(baseDialog);
        }
    }

    public void dismissAllFor(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DialogManager.this.dismissAll(context);
            }
        };
        // dismissAll runs at once only when already on the main looper. From any other thread, the
        // work is passed to the application's runOnMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ToolApplication.mApplication.runOnMainThread(runnable);
        }
    }

    public void dismissByType(Context context, Class cls) {
        List<BaseDialog> list = this.dialogMap.get(context);
        if (list != null) {
            Iterator<BaseDialog> it = list.iterator();
            while (it.hasNext()) {
                BaseDialog next = it.next();
                try {
                    // Matches the exact runtime class, so subclasses of cls are left alone. A
                    // failing dismissal is logged and the dialog stays listed.
                    if (next.getClass().equals(cls)) {
                        next.dismissNow();
                        it.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void hideOrDismiss(Context context) {
        List<BaseDialog> list = this.dialogMap.get(context);
        if (list == null) {
            return;
        }
        Iterator<BaseDialog> it = list.iterator();
        while (it.hasNext()) {
            BaseDialog next = it.next();
            try {
                // LogoutDialog instances are only hidden and stay registered, so showDialogs can
                // show them again. Every other dialog is dismissed and removed.
                if (next.getClass().equals(LogoutDialog.class)) {
                    next.hide();
                } else {
                    next.dismissNow();
                    it.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <Dlg extends BaseDialog> Dlg findDialog(Context context, Class cls) {
        // Returns the first dialog whose exact class equals cls, or null. The cast to Dlg is
        // unchecked, so the type the caller expects must match cls, or a ClassCastException arises
        // at the call site.
        for (BaseDialog baseDialog : getDialogList(context)) {
            if (baseDialog.getClass().equals(cls)) {
                return (Dlg) baseDialog;
            }
        }
        return null;
    }

    public boolean isEmpty(Context context) {
        return getDialogList(context).isEmpty();
    }

    public void removeDialog(BaseDialog baseDialog) {
        // Removes the dialog from every context's list. Lists left empty stay in the map.
        for (List<BaseDialog> list : this.dialogMap.values()) {
            list.remove(baseDialog);
        }
    }


    public void addDialogForOwner(BaseDialog baseDialog) {
        // Registers the dialog under the context it reports through getContextValue.
        addDialog(baseDialog.getContextValue(), baseDialog);
    }

    public void showDialogs(Context context) {
        List<BaseDialog> list = this.dialogMap.get(context);
        if (list != null) {
            Iterator<BaseDialog> it = list.iterator();
            while (it.hasNext()) {
                BaseDialog next = it.next();
                try {
                    // Shows LogoutDialog instances again, such as those hidden by hideOrDismiss.
                    // Every other listed dialog is dismissed and removed, so afterwards only
                    // LogoutDialogs remain unless a dismissal threw.
                    if (next.getClass().equals(LogoutDialog.class)) {
                        next.show();
                    } else {
                        next.dismissNow();
                        it.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
