/*
 * CaptureRequestConfig holds one options object and q() returns it as given. Its nested builder
 * keeps a single options field, can be seeded from an existing config through fromConfig, and
 * build wraps t1_2.H of that field in a new CaptureRequestConfig.
 */
package app.camera.config;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import t.b0_2;

import u.n0_2;
import u.o1_2;
import u.p1_2;
import u.t1_2;
import u.z1_2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@RequiresApi(21)
public class CaptureRequestConfig implements z1_2 {

    public final n0_2 options;

    public CaptureRequestConfig(n0_2 options) {
        this.options = options;
    }

    @Override
    public n0_2 q() {
        return this.options;
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @RequiresApi(21)
    public static final class CaptureRequestConfigBuilder implements b0_2<CaptureRequestConfig> {

        /**
         * This is the field that a() returns, so fromConfig writes into it and build reads from
         * it.
         */
        public final p1_2 mutableOptions;


        public CaptureRequestConfigBuilder() {
            this.mutableOptions = p1_2.J();
        }


        /**
         * Passes the prefix "camera2.captureRequest.option." and a callback to config.z. For each
         * key given to the callback, it copies config.e(key) and config.a(key) under that key into
         * the builder, and the callback returns true every time.
         */
        public static CaptureRequestConfigBuilder fromConfig(final n0_2 config) {
            final CaptureRequestConfigBuilder builder = new CaptureRequestConfigBuilder();

            config.z("camera2.captureRequest.option.", key -> {
                builder.a().l(key, config.e(key),
                        config.a(key));
                return true;
            });

            return builder;
        }

        @NonNull
        @Override
        public o1_2 a() {
            return this.mutableOptions;
        }

        public CaptureRequestConfig build() {
            return new CaptureRequestConfig(t1_2.H(this.mutableOptions));
        }
    }
}
