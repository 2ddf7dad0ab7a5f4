// Stand-in for the Facebook SDK's callback manager, under the shrunk name the code imports: it
// hands an activity result to the callback registered under the result's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public interface m_2 {
    /** The extra that carries an error text in a login or share screen's result. */
    String EXTRA_ERROR = "error";

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class a_2 implements m_2 {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        private a_2() {
        }

        /** Creates a callback manager. */
        public static m_2 a() {
            return new a_2();
        }

        /**
         * Registers a callback for results under requestCode: an error extra fails it; else an OK
         * result that success turns into a non-null value succeeds; else it is cancelled.
         */
        public <T> void register(int requestCode, o_2<T> callback, Function<Intent, T> success) {
            handlers.put(requestCode, (resultCode, data) -> {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                T result = error == null && resultCode == Activity.RESULT_OK ? success.apply(data) : null;
                if (error != null) {
                    callback.a(new s_2(error));
                } else if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onCancel();
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.handle(resultCode, data);
            return true;
        }

        private interface ResultHandler {
            void handle(int resultCode, Intent data);
        }
    }
}
