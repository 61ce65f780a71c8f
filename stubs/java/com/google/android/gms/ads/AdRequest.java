/* Stand-in for AdMob's AdRequest (outside service: ads). */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The targeting the app gives an ad request; nothing is sent anywhere.
 */
public final class AdRequest {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final int gender;
    private final Date birthday;
    private final Map<Class<?>, Bundle> networkExtras;

    /**
     * The built request offers no getters here, unlike AdMob's AdRequest, whose values can be read
     * back, for example through getGender and getNetworkExtrasBundle.
     */
    private AdRequest(Builder builder) {
        gender = builder.gender;
        birthday = builder.birthday;
        networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
    }

    public static final class Builder {

        private int gender = 0;
        private Date birthday;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
