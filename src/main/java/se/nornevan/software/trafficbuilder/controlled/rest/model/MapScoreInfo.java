/*
 * Gathers score data for one map: a list of ServerHighscore entries in top, a single
 * ServerHighscore in mine, an int vote and a boolean fav.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import java.util.List;

public class MapScoreInfo {

    /**
     * setTop stores the given list itself and getTop returns that same list, so changes made
     * through either reach this object. top and mine stay null until set.
     */
    private List<ServerHighscore> top;
    private ServerHighscore mine;
    private int vote;
    private boolean fav;

    public ServerHighscore getMine() {
        return mine;
    }

    public List<ServerHighscore> getTop() {
        return top;
    }

    public int getVote() {
        return vote;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setMine(ServerHighscore mine) {
        this.mine = mine;
    }

    public void setTop(List<ServerHighscore> top) {
        this.top = top;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

}
