/*
 * Shows a yes/no exit question over the in-game view on entry. It expects a TransitionCallback as
 * the enter parameter: Yes calls cancel on it, and No calls confirm and then requests going back.
 * Leaving the state hides the dialog.
 */
package app.ingame2;

import app.compile.BaseScreen;
import app.dialog.ConfirmDialog2;
import app.ingame.GameStage;
import app.traffic.TrafficModel;

public class ExitGameState extends BaseScreen
{
    private ConfirmDialog2 exitDialog;
    private TransitionCallback callback;

    private final ConfirmDialog2.ConfirmListener exitListener = new ConfirmDialog2.ConfirmListener()
    {
        @Override
        public void onYesClicked ()
        {
            callback.cancel();
        }

        @Override
        public void onNoClicked ()
        {
            callback.confirm();
            requestBack();
        }
    };

    private final GameStage app;

    public ExitGameState (GameStage app, TrafficModel model)
    {
        super(model);
        this.app = app;
    }

    @Override
    public boolean isStackable ()
    {
        return(false);
    }

    @Override
    public void onEnter (Object parameter)
    {
        // The dialog is looked up or created on the first entry and reused afterwards.
        if (exitDialog == null) exitDialog = app.getIngameView().panel().findOrCreate(ConfirmDialog2.class);
        exitDialog.showQuestion("ExitGame");
        app.getIngameView().panel().show(exitDialog);
        exitDialog.setListener(exitListener);
        // The listener reads this field only on a click, so it is set here after the dialog is
        // shown. A parameter of any other type fails the cast.
        callback = (TransitionCallback) parameter;
    }

    @Override
    public void onLeave ()
    {
        app.getIngameView().panel().hide(exitDialog);
    }
}
