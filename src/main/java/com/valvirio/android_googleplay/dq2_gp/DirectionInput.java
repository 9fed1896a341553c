/*
 * Reads the controller pad's direction mask and passes a single pressed direction on through the
 * controller's directionInput, but only when no scene, menu, dialog, event or movement lock is
 * blocking input. setController must be called before any input arrives, because both input
 * methods dereference controller. pendingDirection holds the last single-direction mask, or -1
 * when none is pending.
 */
package com.valvirio.android_googleplay.dq2_gp;

/**
 * 押されている方向キーを読み取り、コントローラの移動処理へ渡す。
 */
public class DirectionInput {

    public FieldScene controller;
    public int pendingDirection = -1;

    public DirectionInput(int id) {
    }

    public void setController(FieldScene c) {
        controller = c;
    }

    public void onDirectionInput(int direction, int vector) {
        // 画面やイベントが処理中のときは受け付けない
        if (Game2.fieldScene().languageCode || Game2.menuCursor().active
                || Game2.fieldScene().messages || Game2.fieldScene().sceneBusy
                || Game2.mapCursor().isBusy || Game2.fieldScene().dialogOpen
                || Game2.eventRunner().running
                || Game2.messageController().active
                || Game2.eventDialog().pending
                || (Game2.player().moveLock > 0)
                || (Game2.dialogState().pendingCount() == 0)
                ) {
            return;
        }

        // Check the currently pressed direction key.
        int mask = controller.pad.getDirectionMask();
        // Only the single-bit masks 1, 2, 4 and 8 are accepted. Anything else, such as 0 or 3 (two
        // keys at once), resets pendingDirection to -1 and dispatches nothing.
        switch (mask) {
            case 1:
            case 2:
            case 4:
            case 8:
                pendingDirection = mask;
                dispatchDirection();
                break;
            default:
                pendingDirection = -1;
                break;
        }
    }

    /**
     * Forwards the pending direction to the controller's movement handler.
     */
    public void dispatchDirection() {
        // Converts the mask to a direction number: mask 1 gives 2, 2 gives 3, 4 gives 1 and 8
        // gives 0, each sent with vector 1. When pendingDirection is -1, nothing is sent.
        switch (pendingDirection) {
            case 1:
                controller.directionInput.onDirectionInput(2, 1);
                break;
            case 2:
                controller.directionInput.onDirectionInput(3, 1);
                break;
            case 4:
                controller.directionInput.onDirectionInput(1, 1);
                break;
            case 8:
                controller.directionInput.onDirectionInput(0, 1);
                break;
            default:
                break;
        }
    }

    public void onAdEvent(MapField map) {
    }

    public void onAeEvent(FadeOverlay fade) {
    }

    public void onAiEvent(MapCursor cursor) {
    }

}
