/*
 * A serializable route made of metadata (name, thumbnail, file path, picture URL, creation and
 * update times), totals for distance, ascent, descent and difficulty, and owned lists of places,
 * signs and turn-by-turn steps. The list setters copy into the route's own lists, while the
 * getters hand out those live lists. The identifier depends on type: a route of type "Self" uses
 * its creation time as its id.
 */
package com.belleria.workout.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyRoute implements Serializable {

    /**
     * type defaults to "Self", which makes getId return datetimeCreate rather than id until
     * setType changes it.
     */
    private String type = "Self", id, name, thumbnail, filePath, datetimeCreate, datetimeUpdate,
            pic_url;
    private double distance, ascent, descent;
    private int difficulty;
    /**
     * These lists are created once and never reassigned, so they are never null; the setters and
     * clear only change their contents.
     */
    private List<MyPlace> listMyPlace = new ArrayList<>();
    private List<MySign> listMySign = new ArrayList<>();
    private List<TurnByTurn> listTurnByTurn = new ArrayList<>();

    public MyRoute() {

    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getAscent() {
        return ascent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public double getDescent() {
        return descent;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setDatetimeCreate(String datetimeCreate) {
        this.datetimeCreate = datetimeCreate;
    }

    public String getDatetimeCreate() {
        return datetimeCreate;
    }

    public void setDatetimeUpdate(String datetimeUpdate) {
        this.datetimeUpdate = datetimeUpdate;
    }

    public String getDatetimeUpdate() {
        return datetimeUpdate;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not affect the route; null
     * simply empties it.
     */
    public void setListMyPlace(List<MyPlace> listMyPlace) {
        this.listMyPlace.clear();
        if (listMyPlace != null) {
            this.listMyPlace.addAll(listMyPlace);
        }
    }

    public List<MyPlace> getListMyPlace() {
        return listMyPlace;
    }

    public void setListMySign(List<MySign> listMySign) {
        this.listMySign.clear();
        if (listMySign != null) {
            this.listMySign.addAll(listMySign);
        }
    }

    public List<MySign> getListMySign() {
        return listMySign;
    }

    public void setListTurnByTurn(List<TurnByTurn> listTurnByTurn) {
        this.listTurnByTurn.clear();
        if (listTurnByTurn != null) {
            this.listTurnByTurn.addAll(listTurnByTurn);
        }
    }

    public List<TurnByTurn> getListTurnByTurn() {
        return listTurnByTurn;
    }

    /**
     * Resets metadata, totals and lists but keeps type, id and pic_url. For a "Self" route, getId
     * then returns null because datetimeCreate is cleared.
     */
    public void clear() {
        name = null;
        distance = 0;
        ascent = 0;
        descent = 0;
        difficulty = 0;
        thumbnail = null;
        filePath = null;
        datetimeCreate = null;
        datetimeUpdate = null;
        if (listMyPlace != null) {
            listMyPlace.clear();
        }
        if (listMySign != null) {
            listMySign.clear();
        }
        if (listTurnByTurn != null) {
            listTurnByTurn.clear();
        }
    }

    /**
     * Any other type, including null, returns id, and a route of type "Self" ignores setId.
     */
    public String getId() {
        if ("Self".equals(type)) {
            return datetimeCreate;
        } else {
            return id;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
