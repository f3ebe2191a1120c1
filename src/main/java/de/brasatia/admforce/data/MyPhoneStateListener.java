package de.brasatia.admforce.data;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class MyPhoneStateListener extends PhoneStateListener {
    /* Get the Signal strength from the provider, each tiome there is an update */
	MainModel mainModel;
	
    public MyPhoneStateListener(MainModel mainModel) {
		super();
		this.mainModel = mainModel;
	}

	@Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)  {
        super.onSignalStrengthsChanged(signalStrength);
        mainModel.setGsmSignalStrength(signalStrength.getGsmSignalStrength());
    }
}
