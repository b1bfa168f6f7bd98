/*
 * Pairs one Coins entry, self, with a list of Coins entries, ranks; both are null until their
 * setters are called.
 */
package com.norvevex.haloha.bean;

import java.util.ArrayList;

public class CoinRankData {

    private Coins self;
    private ArrayList<Coins> ranks;

    public Coins getSelf() {
        return self;
    }

    public void setSelf(Coins self) {
        this.self = self;
    }

    public ArrayList<Coins> getRanks() {
        return ranks;
    }

    public void setRanks(ArrayList<Coins> ranks) {
        this.ranks = ranks;
    }
}
