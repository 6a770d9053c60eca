// Stand-in of Forge's net.minecraftforge.eventbus.api.Event: cancel state and an
// allow/default/deny result.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    public Result getResult() { return result; }

    public void setResult(Result value) { this.result = value; }
}
