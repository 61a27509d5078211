package com.calveria.android.shieldsignature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import com.calveria.android.sheildsignature.NtpTimeProvider;

import java.security.GeneralSecurityException;

/**
 * Set the secret key and generate the signature along with the NTP timestamp
 */
public final class ShieldSignatureGenerator {
    public static final ShieldSignatureGenerator INSTANCE = new ShieldSignatureGenerator();
    public static String secretKey;

    /**
     * Initialize the NTP time provider and store in memory the secret key
     * @param context The application context in which the module is run
     * @param secretKey The secret key to create the signature
     */
    public static final void initialize(Context context, String secretKey) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(secretKey, "secretKey");
        try {
            NtpTimeProvider.INSTANCE.initialize(context);
            ShieldSignatureGenerator.secretKey = secretKey;
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * @return the current NTP timestamp from {@link NtpTimeProvider}.
     */
    public static final NTPTimestamp getNTPTime() {
        return NtpTimeProvider.INSTANCE.currentTime();
    }

    /**
     * Returns a computed signature with a defined secretKey using the current NTP timestamp and provided siteId
     * @param siteId The siteId you need the signature for
     * @return the Signature with the NTP timestamp and the computed signature string
     */
    public static final ShieldSignature getShieldSignature(String siteId) {
        Intrinsics.checkNotNullParameter(siteId, "salt");
        NTPTimestamp ntpTime = NtpTimeProvider.INSTANCE.currentTime();
        boolean isNTP = ntpTime.isNTP();
        long timestamp = ntpTime.getTimestamp();

        SignatureHasher signatureHasher = SignatureHasher.INSTANCE;
        String shieldSecretKey = secretKey;
        if (shieldSecretKey == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secretKey");
        }
        Intrinsics.checkNotNullParameter(siteId, "siteId");
        Intrinsics.checkNotNullParameter(shieldSecretKey, "shieldSecretKey");

        // Initialize signature value
        String signature = "";
        try {
            // Hash the timestamp with the secret key, then hash the site id with that result
            signature = signatureHasher.hash(siteId, signatureHasher.hash(String.valueOf(timestamp), shieldSecretKey));
        } catch (GeneralSecurityException e) {
            // Do nothing
        }
        return new ShieldSignature(timestamp, isNTP, signature);
    }
}
