/*
 * Timer task that on each run calls RiskComponent.access$700. It then cancels the component's
 * timer and stops if access$800 returns true; otherwise it calls access$1000.
 */
package unnamed;

import java.util.TimerTask;

/**
 * TimerTask for log risk metadata
 */
final class RiskMetadataTask extends TimerTask {

    private RiskComponent riskComponent;

    RiskMetadataTask(RiskComponent riskComponent) {
        this.riskComponent = riskComponent;
    }

    @Override
    public final void run() {
        RiskComponent.access$700(this.riskComponent);
        if (RiskComponent.access$800(this.riskComponent)) {
            this.riskComponent.timer.cancel();
            return;
        }

        // Catching here keeps an exception from ending the Timer thread and with it all later
        // runs.
        try {
            RiskComponent.access$1000(riskComponent);
        }
        catch (Exception e) {
            LogUtil.error("RiskComponent", "Error in logRiskMetadataTask: ", e);
        }
    }
}
