// Left out of the build (README, "Left out"): CallbackAdapter's library roles as the first commit had them:
// Tink's secret bytes and engine policy, media3's HLS and RTSP period and loader callbacks, Crashlytics' breadcrumb
// receiver, Glide's key pool, Guava's list copy, an unidentified media3 holder (kind 21) and the constructor from a
// set of ValueHolders, with the imports that only they used. They are library internals that R8 merged into this
// class: they read those libraries' private or package-private members, so they can't compile against the real
// library, and nothing in the project constructs them. Their first-commit text follows unchanged, in its order;
// the build never compiles left-out/.
package passport.export;

import C5.i_2;
import C5.k_2;

import J0.j_2;

import L1.f_2;

import M0.l;
import M0.r_2;

import S0.p_2;
import S0.s_2;
import S0.u_2;

import W0.T_2;
import W0.W_2;
import W0.X_2;
import W0.c0_2;

import p5.o_2;

public final class CallbackAdapter {
    /**
     * Refuses a null access object before any bytes are touched; the key bytes go through D5.a_2.a
     * and the result becomes the target of a kind-4 adapter.
     */
    public static CallbackAdapter ofSecretKey(byte[] secretKey, o_2 secretKeyAccess) {
        Objects.requireNonNull(secretKeyAccess, "SecretKeyAccess required");
        return new CallbackAdapter(D5.a_2.a(secretKey), 4);
    }

    public final void buildMergedSet() {
        l period = (l) this.target;
        // Each call uses up one pending count, and the rest of the method runs only once the count
        // reaches zero or below. Earlier calls return here, so the merged set is built once, after
        // the last child reports.
        if (--period.r > 0) {
            return;
        }
        // The first pass only adds up each child's entry count so the array can be sized exactly.
        // For example, children with 2 and 3 entries give an array of 5.
        int layoutSize = 0;
        for (r_2 child : period.t) {
            child.a();
            layoutSize += child.I.a;
        }
        P_2[] formats = new P_2[layoutSize];
        int index = 0;

        for (r_2 child : period.t) {
            child.a();
            for (int j = 0, layoutCount = child.I.a; j < layoutCount; j++) {
                child.a();
                formats[index++] = child.I.a(j);
            }
        }
        // The merged set is stored before period.q is told, so the listener already sees period.s
        // filled in.
        period.s = new c0_2(formats);
        period.q.w(period);
    }

    @Override
    public void i(X_2 home) {
        // The argument is ignored; the call is passed on to period.q with the period itself.
        l period = (l) this.target;
        period.q.i(period);
    }

    public final void setError(J0.a_2 chunkError) {
        s_2 state = (s_2) this.target;
        // A u_2 error, while v is still false, makes the state run x() instead of keeping the
        // error. Any other error, or any error once v is true, replaces the one in l.
        if (chunkError instanceof u_2 && !state.v) {
            s_2.x(state);
        } else {
            state.l = chunkError;
        }
    }

    public final void setFailure(String message, IOException cause) {
        // The cause is kept only when one is given, and the new error overwrites any earlier one
        // in k.
        IOException error = cause == null ? new IOException(message) : new IOException(message, cause);
        ((s_2) this.target).k = error;
    }

    @Override
    public void n(P5.r_2 breadcrumbReceiver) {
        // Replaces whatever target held, so the u() callbacks below reach this receiver. The
        // message is logged only when the tag is enabled at debug level (3).
        target = breadcrumbReceiver;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public f_2 B(
            a1.j_2 loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            IOException error,
            int errorCount) {
        S0.f_2 chunk = (S0.f_2) loadable;
        s_2 state = (s_2) this.target;
        // Three cases: before s is set the error is only stored; a BindException cause counts as a
        // retry; any other error is wrapped with the chunk's b.b text.
        if (!state.s) {
            state.k = error;
        } else if (error.getCause() instanceof BindException) {
            // Post-increment: u values 0, 1 and 2 return m_2.d, so three bind failures get the d
            // result. The fourth failure (u becomes 4) falls through to m_2.e.
            int i = state.u++;
            if (i < 3) {
                return m_2.d;
            }
        } else {
            state.l = new J0.a_2(chunk.b.b.toString(), error);
        }
        return m_2.e;
    }

    public T2.d_2 createBuilder() {
        return new T2.d_2(this);
    }

    public void enqueueLimited(T2.d_2 r) {
        // Requests arriving while 20 are queued are dropped, which matches the size kind 27 gives
        // its deque.
        if (((ArrayDeque) this.target).size() < 20) {
            ((ArrayDeque) this.target).offer(r);
        }
    }

    @Override
    public void p(a1.j_2 loadable, long elapsedRealtimeMs, long loadDurationMs) {
        S0.f_2 chunk = (S0.f_2) loadable;
        // When m() is nonzero, only the first entry of e built on this chunk is advanced. d.o is
        // set to 1 whether or not a match was found.
        if (((s_2) this.target).m() != 0) {
            int chunkIndex = 0;
            while (chunkIndex < ((s_2) this.target).e.size()) {
                S0.r_2 mediaChunkIterator = (S0.r_2) ((s_2) this.target).e.get(chunkIndex);
                if (mediaChunkIterator.a.b == chunk) {
                    mediaChunkIterator.a();
                    break;
                }
                chunkIndex++;
            }
            ((s_2) this.target).d.o = 1;
            return;
        } else if (!((s_2) this.target).v) {
            s_2.x((s_2) this.target);
        }
    }

    @Override
    public K0.j_2 r(long bufferedPositionUs) {
        return (K0.j_2) this.target;
    }

    @Override
    public void y(a1.j_2 loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        S0.f_2 chunk = (S0.f_2) loadable;
    }

    /**
     * x() is not called here; the work is posted as a p_2 task on handler b.
     */
    @Override
    public void z() {
        ((s_2) this.target).b.post(new p_2((s_2) this.target, 1));
    }

    @Override
    public Object t(String algorithm) throws GeneralSecurityException {
        // Providers are tried in this order and the first that builds the engine wins. If none is
        // installed or all fail, the exception carries the first failure as its cause, or none
        // when no provider was found.
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        ArrayList<Provider> providers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception firstError = null;
        for (Provider provider : providers) {
            try {
                return ((k_2) this.target).d(algorithm, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", firstError);
    }

    @Override
    public void u(String str, Bundle bundle) {
        // With no receiver registered, events are dropped without a message.
        P5.r_2 receiver = (P5.r_2) this.target;
        if (receiver != null) {
            try {
                String breadcrumb = "$A$:" + buildEventJson(str, bundle);
                P5.s_2 core = receiver.a;
                // The timestamp is measured from core.d, not from the epoch, and the write is
                // handed to core.p.a.
                long timestamp = System.currentTimeMillis() - core.d;
                core.p.a.a(new P5.o_2(core, timestamp, breadcrumb, 1));
            } catch (JSONException unused) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    public CallbackAdapter(d0_2 r22) {
        this.kind = 26;
        this.target = J_2.r(r22);
    }

            // in CallbackAdapter(int kind)'s switch (kind):
            case 21:
                this.target = new H0.c_2(23);
                break;
            /**
             * The deque starts with room for 20, the same limit that enqueueLimited enforces.
             */
            case 27:
                // reads the shared char table of n3.h_2; the value itself is not used
                char[] chars = n3.h_2.a;
                this.target = new ArrayDeque<>(20);
                break;

    /**
     * The adapter is kind 0 with a HashMap target, filled from every holder in the set.
     */
    public CallbackAdapter(Set<? extends ValueHolder> set) {
        this.kind = 0;
        this.target = new HashMap();
        for (ValueHolder valueHolder : set) {
            ((HashMap) this.target).put(DataGroupJson.class, valueHolder.key);
        }
    }
}
