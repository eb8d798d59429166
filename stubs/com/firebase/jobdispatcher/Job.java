package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for the job scheduler's job (a host service these machines lack): its service and
 * extras.
 */
public class Job implements JobParameters {
    final Class<?> service;
    final Bundle extras;

    Job(Class<?> service, Bundle extras) {
        this.service = service;
        this.extras = extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private Class<?> service;
        private Bundle extras = new Bundle();

        public Builder setService(Class<?> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            return new Job(service, extras);
        }
    }
}
