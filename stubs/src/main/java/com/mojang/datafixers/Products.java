// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The fields of a record codec gathered by {@code instance.group(...)} (F is
 * {@code RecordCodecBuilder.Mu<O>}); {@code and} adds more, {@code apply} makes the record.
 */
@SuppressWarnings("unchecked")
public final class Products {
    private Products() {
    }

    static <F> List<App<F, ?>> join(List<App<F, ?>> a, List<? extends App<F, ?>> b) {
        List<App<F, ?>> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    public static final class P1<F, T1> {
        /**
         * The library's product classes keep each field in its own typed member, but this stub
         * keeps all fields in one list in the order group and and added them, and apply reads them
         * back by index.
         */
        final List<App<F, ?>> fields;

        public P1(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * In DataFixerUpper, apply builds an App<F, R> through the applicative it is given. This
         * stub ignores instance and hands the field list straight to RecordCodecBuilder.combine,
         * casting array slot 0 to T1.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0]));
        }

        public <T2> P2<F, T1, T2> and(App<F, T2> field) {
            return new P2<>(join(fields, List.of(field)));
        }

        public <T2, T3> P3<F, T1, T2, T3> and(P2<F, T2, T3> more) {
            return new P3<>(join(fields, more.fields));
        }

        public <T2, T3, T4> P4<F, T1, T2, T3, T4> and(P3<F, T2, T3, T4> more) {
            return new P4<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P4<F, T2, T3, T4, T5> more) {
            return new P5<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P5<F, T2, T3, T4, T5, T6> more) {
            return new P6<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P6<F, T2, T3, T4, T5, T6, T7> more) {
            return new P7<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P7<F, T2, T3, T4, T5, T6, T7, T8> more) {
            return new P8<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P8<F, T2, T3, T4, T5, T6, T7, T8, T9> more) {
            return new P9<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P9<F, T2, T3, T4, T5, T6, T7, T8, T9, T10> more) {
            return new P10<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P10<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> more) {
            return new P11<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P11<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> more) {
            return new P12<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P12<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> more) {
            return new P13<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P13<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> more) {
            return new P14<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P14<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> more) {
            return new P15<>(join(fields, more.fields));
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P15<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> more) {
            return new P16<>(join(fields, more.fields));
        }
    }

    public static final class P2<F, T1, T2> {
        final List<App<F, ?>> fields;

        public P2(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * As in P1, instance is ignored here, unlike the library, and slots 0 and 1 are cast to T1
         * and T2 in field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1]));
        }

        public <T3> P3<F, T1, T2, T3> and(App<F, T3> field) {
            return new P3<>(join(fields, List.of(field)));
        }

        public <T3, T4> P4<F, T1, T2, T3, T4> and(P2<F, T3, T4> more) {
            return new P4<>(join(fields, more.fields));
        }

        public <T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P3<F, T3, T4, T5> more) {
            return new P5<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P4<F, T3, T4, T5, T6> more) {
            return new P6<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P5<F, T3, T4, T5, T6, T7> more) {
            return new P7<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P6<F, T3, T4, T5, T6, T7, T8> more) {
            return new P8<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P7<F, T3, T4, T5, T6, T7, T8, T9> more) {
            return new P9<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P8<F, T3, T4, T5, T6, T7, T8, T9, T10> more) {
            return new P10<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P9<F, T3, T4, T5, T6, T7, T8, T9, T10, T11> more) {
            return new P11<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P10<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> more) {
            return new P12<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P11<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> more) {
            return new P13<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P12<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> more) {
            return new P14<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P13<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> more) {
            return new P15<>(join(fields, more.fields));
        }

        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P14<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> more) {
            return new P16<>(join(fields, more.fields));
        }
    }

    public static final class P3<F, T1, T2, T3> {
        final List<App<F, ?>> fields;

        public P3(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and each slot i is cast to the type
         * parameter numbered i + 1.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }

        public <T4> P4<F, T1, T2, T3, T4> and(App<F, T4> field) {
            return new P4<>(join(fields, List.of(field)));
        }

        public <T4, T5> P5<F, T1, T2, T3, T4, T5> and(P2<F, T4, T5> more) {
            return new P5<>(join(fields, more.fields));
        }

        public <T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P3<F, T4, T5, T6> more) {
            return new P6<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P4<F, T4, T5, T6, T7> more) {
            return new P7<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P5<F, T4, T5, T6, T7, T8> more) {
            return new P8<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P6<F, T4, T5, T6, T7, T8, T9> more) {
            return new P9<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P7<F, T4, T5, T6, T7, T8, T9, T10> more) {
            return new P10<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P8<F, T4, T5, T6, T7, T8, T9, T10, T11> more) {
            return new P11<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P9<F, T4, T5, T6, T7, T8, T9, T10, T11, T12> more) {
            return new P12<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P10<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> more) {
            return new P13<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P11<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> more) {
            return new P14<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P12<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> more) {
            return new P15<>(join(fields, more.fields));
        }

        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P13<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> more) {
            return new P16<>(join(fields, more.fields));
        }
    }

    public static final class P4<F, T1, T2, T3, T4> {
        final List<App<F, ?>> fields;

        public P4(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here as in the other stub products, whereas the library's apply goes
         * through it.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }

        public <T5> P5<F, T1, T2, T3, T4, T5> and(App<F, T5> field) {
            return new P5<>(join(fields, List.of(field)));
        }

        public <T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P2<F, T5, T6> more) {
            return new P6<>(join(fields, more.fields));
        }

        public <T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P3<F, T5, T6, T7> more) {
            return new P7<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P4<F, T5, T6, T7, T8> more) {
            return new P8<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P5<F, T5, T6, T7, T8, T9> more) {
            return new P9<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P6<F, T5, T6, T7, T8, T9, T10> more) {
            return new P10<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P7<F, T5, T6, T7, T8, T9, T10, T11> more) {
            return new P11<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P8<F, T5, T6, T7, T8, T9, T10, T11, T12> more) {
            return new P12<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P9<F, T5, T6, T7, T8, T9, T10, T11, T12, T13> more) {
            return new P13<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P10<F, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> more) {
            return new P14<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P11<F, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> more) {
            return new P15<>(join(fields, more.fields));
        }

        public <T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P12<F, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> more) {
            return new P16<>(join(fields, more.fields));
        }
    }

    public static final class P5<F, T1, T2, T3, T4, T5> {
        final List<App<F, ?>> fields;

        public P5(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 4 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }

        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(App<F, T6> field) {
            return new P6<>(join(fields, List.of(field)));
        }
    }

    public static final class P6<F, T1, T2, T3, T4, T5, T6> {
        final List<App<F, ?>> fields;

        public P6(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 5 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }

        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(App<F, T7> field) {
            return new P7<>(join(fields, List.of(field)));
        }
    }

    public static final class P7<F, T1, T2, T3, T4, T5, T6, T7> {
        final List<App<F, ?>> fields;

        public P7(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 6 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }

        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(App<F, T8> field) {
            return new P8<>(join(fields, List.of(field)));
        }
    }

    public static final class P8<F, T1, T2, T3, T4, T5, T6, T7, T8> {
        final List<App<F, ?>> fields;

        public P8(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 7 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }

        public <T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(App<F, T9> field) {
            return new P9<>(join(fields, List.of(field)));
        }
    }

    public static final class P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> {
        final List<App<F, ?>> fields;

        public P9(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 8 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8]));
        }

        public <T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(App<F, T10> field) {
            return new P10<>(join(fields, List.of(field)));
        }
    }

    public static final class P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        final List<App<F, ?>> fields;

        public P10(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 9 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]));
        }

        public <T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(App<F, T11> field) {
            return new P11<>(join(fields, List.of(field)));
        }
    }

    public static final class P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> {
        final List<App<F, ?>> fields;

        public P11(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 10 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10]));
        }

        public <T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(App<F, T12> field) {
            return new P12<>(join(fields, List.of(field)));
        }
    }

    public static final class P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> {
        final List<App<F, ?>> fields;

        public P12(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 11 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]));
        }

        public <T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(App<F, T13> field) {
            return new P13<>(join(fields, List.of(field)));
        }
    }

    public static final class P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> {
        final List<App<F, ?>> fields;

        public P13(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 12 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12]));
        }

        public <T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(App<F, T14> field) {
            return new P14<>(join(fields, List.of(field)));
        }
    }

    public static final class P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> {
        final List<App<F, ?>> fields;

        public P14(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 13 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13]));
        }

        public <T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(App<F, T15> field) {
            return new P15<>(join(fields, List.of(field)));
        }
    }

    public static final class P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> {
        final List<App<F, ?>> fields;

        public P15(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 14 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function15<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14]));
        }

        public <T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(App<F, T16> field) {
            return new P16<>(join(fields, List.of(field)));
        }
    }

    public static final class P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> {
        final List<App<F, ?>> fields;

        public P16(List<App<F, ?>> fields) {
            this.fields = fields;
        }

        /**
         * Instance is ignored here, unlike the library, and slots 0 to 15 follow the field order.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, R> function) {
            return RecordCodecBuilder.combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14], (T16) v[15]));
        }
    }
}
