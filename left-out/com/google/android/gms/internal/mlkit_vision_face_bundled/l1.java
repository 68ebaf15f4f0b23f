// Left out of the build (README, "Left out"): ML Kit face's field encoder, its first-commit text unchanged.
// R8 stubbed its body (it always throws) and its descriptor block names ML Kit classes that are not served;
// nothing in the project uses it.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import encoding.BiAcceptor;
import encoding.Payload;
import registry.RegistryHolder;
import core.ProtoSchemaUtil;

public final class l1 implements BiAcceptor {
    /**
     * Single shared instance.
     */
    public static final l1 a = new l1();

    // Registered once when the class loads.
    static {
        Class<v_2> innerType = v_2.class;
        Class<v_2> middleType = v_2.class;
        RegistryHolder.register(
                ProtoSchemaUtil.of(
                        v_2.class,
                        ProtoSchemaUtil.withTag(
                                ProtoSchemaUtil.of(
                                        middleType,
                                        ProtoSchemaUtil.withTag(
                                                ProtoSchemaUtil.of(innerType, new r_2(1)), 2)),
                                3)));
    }

    @Override
    public final void a(Object value, Object target) {
        if (value == null) {
            Payload payload = (Payload) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
