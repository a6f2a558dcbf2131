package com.jalteren.sdk.utils;

public final class Tuples {

    private Tuples() {
    }

    public static class Quadruple<A, B, C, D> {
        public final A item1;
        public final B item2;
        public final C item3;
        public final D item4;

        public Quadruple(A item1, B item2, C item3, D item4) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
            this.item4 = item4;
        }
    }
}
