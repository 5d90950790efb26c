/*
 * Dialog button listener that dismisses the dialog and then runs the stored action, skipping it
 * when the action is null. Every mode value leads to the same dismiss-then-run sequence, and the
 * action is typed as a PushUpgradeTask when constructed.
 */
package app.core;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Runnable action;

    public DismissClickListener(PushUpgradeTask action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
                return;
            default:
                // 다이얼로그를 닫고 작업 실행
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
                return;
        }
    }
}
