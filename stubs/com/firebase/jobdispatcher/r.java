package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for the job scheduler's job (a host service these machines lack), under its shortened
 * name: b() gives its extras.
 */
public class r {
    final Class<?> service;
    final Bundle extras;

    r(Class<?> service, Bundle extras) {
        this.service = service;
        this.extras = extras;
    }

    public Bundle b() {
        return extras;
    }

    public static class Builder {
        private Class<?> service;
        private Bundle extras = new Bundle();

        /** The job service. */
        public Builder a(Class<?> service) {
            this.service = service;
            return this;
        }

        /** The tag. */
        public Builder a(String tag) {
            return this;
        }

        /** The trigger. */
        public Builder a(z trigger) {
            return this;
        }

        /** Whether the job replaces one with the same tag. */
        public Builder a(boolean replaceCurrent) {
            return this;
        }

        /** The extras. */
        public Builder a(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public r j() {
            return new r(service, extras);
        }
    }
}
