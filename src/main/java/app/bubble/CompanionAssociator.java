package app.bubble;

import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;

/**
 * CompanionAssociator — bọc lời gọi {@code associate} của CompanionDeviceManager.
 */
public abstract class CompanionAssociator {

    /** Gọi associate(request, callback) với handler null. */
    public static void associate(CompanionDeviceManager cdm,
                                 AssociationRequest request,
                                 CompanionDeviceManager.Callback callback) {
        // A null handler leaves the choice of callback thread to the platform.
        cdm.associate(request, callback, null);
    }
}
