// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.viewconfig;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;

/** The view settings with the options of the financial views. */
public class ClarkAppFrameViewConfig extends AppFrameViewConfig {

    private boolean showFiveDigitsForCurrencyRates;

    public boolean isShowFiveDigitsForCurrencyRates() {
        return showFiveDigitsForCurrencyRates;
    }

    public void setShowFiveDigitsForCurrencyRates(boolean show) {
        this.showFiveDigitsForCurrencyRates = show;
    }

    private String certificatePath;

    /** The certificate file last chosen for sending through ERiC. */
    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }
}
