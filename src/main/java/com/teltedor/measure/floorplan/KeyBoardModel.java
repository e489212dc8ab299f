/*
 * Holds a flat set of integer dimensions for one element chosen by type, plus a name and a closed
 * flag, and compares them by value. equals checks type, every dimension field, the closing fields
 * and name. hashCode mixes a smaller subset of those same fields, so equal objects still get equal
 * hashes. The float and three int reserved fields take no part in equals, hashCode or toString.
 */
package com.teltedor.measure.floorplan;

public class KeyBoardModel {
    public int type;
    public int wallLength;
    public int wallHeight;
    public int wallThick;
    public int wallAngel;
    public int wallDiagonal;
    public int doorWidth;
    public int doorHeight;
    public int doorMargin;
    public int doorStageHeight;
    public int beamWidth;
    public int beamGround;
    public int beamMargin;
    public int straightWinWidth;
    public int straightWinHeight;
    public int straightWinMargin;
    public int straightWinGround;
    public int straightWinThick;
    public int waveWinWidth;
    public int waveWinHeight;
    public int waveWinMargin;
    public int waveWinGround;
    public int waveWinDepth;
    public int stinkpotDis1;
    public int stinkpotDis2;
    public int specificwayLength;
    public int specificwayWidth;
    public int specificwayMargin;
    public int boxLength;
    public int boxWidth;
    public int boxMargin;
    public int boxGround;
    /**
     * This is the only reference field. equals treats two null names as equal. toString prints the
     * name inside single quotes, giving 'null' when it is unset.
     */
    public String name;
    public int diameter;
    /**
     * equals compares this flag, but hashCode leaves it out.
     */
    public boolean isClose;
    public int closeLength1;
    public int closeLength2;
    public int pillarWidth;
    public int pillarLength;
    public int pillarDis1;
    public int pillarDis2;
    public int roomWallLength1;
    public int roomWallLength2;
    public int roomWallDistance;
    public int roomWallThickness;
    public int roomWallHeight;
    /**
     * This is the only float field. It and reserved1 to reserved3 are skipped by equals, hashCode
     * and toString. Two models that differ only here are therefore equal and print the same.
     */
    public float reservedScale;
    public int reserved1;
    public int reserved2;
    public int reserved3;

    /**
     * Sets only type. Every other field starts at 0, false or null until a caller assigns it.
     */
    public KeyBoardModel(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once, before any field is read.
        if (this == o) return true;
        // Rejects null and unrelated classes. An instance of a subclass passes this test.
        if (!(o instanceof KeyBoardModel)) return false;

        KeyBoardModel that = (KeyBoardModel) o;

        // Each int or boolean is checked in turn, and the first difference returns false. The name
        // string is compared only after all of them match.
        if (type != that.type) return false;
        if (wallLength != that.wallLength) return false;
        if (wallHeight != that.wallHeight) return false;
        if (wallThick != that.wallThick) return false;
        if (wallAngel != that.wallAngel) return false;
        if (wallDiagonal != that.wallDiagonal) return false;
        if (doorWidth != that.doorWidth) return false;
        if (doorHeight != that.doorHeight) return false;
        if (doorMargin != that.doorMargin) return false;
        if (doorStageHeight != that.doorStageHeight) return false;
        if (beamWidth != that.beamWidth) return false;
        if (beamGround != that.beamGround) return false;
        if (beamMargin != that.beamMargin) return false;
        if (straightWinWidth != that.straightWinWidth) return false;
        if (straightWinHeight != that.straightWinHeight) return false;
        if (straightWinMargin != that.straightWinMargin) return false;
        if (straightWinGround != that.straightWinGround) return false;
        if (straightWinThick != that.straightWinThick) return false;
        if (waveWinWidth != that.waveWinWidth) return false;
        if (waveWinHeight != that.waveWinHeight) return false;
        if (waveWinMargin != that.waveWinMargin) return false;
        if (waveWinGround != that.waveWinGround) return false;
        if (waveWinDepth != that.waveWinDepth) return false;
        if (stinkpotDis1 != that.stinkpotDis1) return false;
        if (stinkpotDis2 != that.stinkpotDis2) return false;
        if (specificwayLength != that.specificwayLength) return false;
        if (specificwayWidth != that.specificwayWidth) return false;
        if (specificwayMargin != that.specificwayMargin) return false;
        if (boxLength != that.boxLength) return false;
        if (boxWidth != that.boxWidth) return false;
        if (boxMargin != that.boxMargin) return false;
        if (boxGround != that.boxGround) return false;
        if (roomWallLength1 != that.roomWallLength1) return false;
        if (roomWallLength2 != that.roomWallLength2) return false;
        if (roomWallDistance != that.roomWallDistance) return false;
        if (roomWallThickness != that.roomWallThickness) return false;
        if (roomWallHeight != that.roomWallHeight) return false;
        if (diameter != that.diameter) return false;
        if (isClose != that.isClose) return false;
        if (closeLength1 != that.closeLength1) return false;
        if (closeLength2 != that.closeLength2) return false;
        if (pillarWidth != that.pillarWidth) return false;
        if (pillarLength != that.pillarLength) return false;
        if (pillarDis1 != that.pillarDis1) return false;
        if (pillarDis2 != that.pillarDis2) return false;
        // Null-safe name check: null equals null, and a null name never equals a set one.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Uses the multiply-by-31 chain. With type 1 and wallLength 2, the first step gives 31 × 1
        // + 2 = 33. The next step is 33 × 31 plus wallHeight, and so on. Overflow simply wraps the
        // int, which is harmless for a hash.
        int result = type;
        result = 31 * result + wallLength;
        result = 31 * result + wallHeight;
        result = 31 * result + wallThick;
        result = 31 * result + wallAngel;
        // wallDiagonal is not mixed in here, although equals checks it. Leaving fields out keeps
        // the contract, because equal objects still give equal hashes.
        result = 31 * result + doorWidth;
        result = 31 * result + doorHeight;
        result = 31 * result + doorMargin;
        result = 31 * result + doorStageHeight;
        result = 31 * result + beamWidth;
        result = 31 * result + beamGround;
        result = 31 * result + beamMargin;
        result = 31 * result + straightWinWidth;
        result = 31 * result + straightWinHeight;
        result = 31 * result + straightWinMargin;
        result = 31 * result + straightWinGround;
        result = 31 * result + straightWinThick;
        result = 31 * result + waveWinWidth;
        result = 31 * result + waveWinHeight;
        result = 31 * result + waveWinMargin;
        result = 31 * result + waveWinGround;
        result = 31 * result + waveWinDepth;
        result = 31 * result + stinkpotDis1;
        result = 31 * result + stinkpotDis2;
        result = 31 * result + specificwayLength;
        result = 31 * result + specificwayWidth;
        result = 31 * result + specificwayMargin;
        result = 31 * result + boxLength;
        result = 31 * result + boxWidth;
        result = 31 * result + boxMargin;
        result = 31 * result + boxGround;
        result = 31 * result + roomWallLength1;
        result = 31 * result + roomWallLength2;
        result = 31 * result + roomWallDistance;
        result = 31 * result + roomWallThickness;
        result = 31 * result + roomWallHeight;
        // diameter, isClose, both close lengths, the four pillar fields and name are also left
        // out. Models that differ only in those share a hash, but equals still tells them apart.
        return result;
    }

    @Override
    public String toString() {
        // Lists every field except the four reserved ones, in declaration order, with name quoted.
        return "KeyBoardModel{" +
                "type=" + type +
                ", wallLength=" + wallLength +
                ", wallHeight=" + wallHeight +
                ", wallThick=" + wallThick +
                ", wallAngel=" + wallAngel +
                ", wallDiagonal=" + wallDiagonal +
                ", doorWidth=" + doorWidth +
                ", doorHeight=" + doorHeight +
                ", doorMargin=" + doorMargin +
                ", doorStageHeight=" + doorStageHeight +
                ", beamWidth=" + beamWidth +
                ", beamGround=" + beamGround +
                ", beamMargin=" + beamMargin +
                ", straightWinWidth=" + straightWinWidth +
                ", straightWinHeight=" + straightWinHeight +
                ", straightWinMargin=" + straightWinMargin +
                ", straightWinGround=" + straightWinGround +
                ", straightWinThick=" + straightWinThick +
                ", waveWinWidth=" + waveWinWidth +
                ", waveWinHeight=" + waveWinHeight +
                ", waveWinMargin=" + waveWinMargin +
                ", waveWinGround=" + waveWinGround +
                ", waveWinDepth=" + waveWinDepth +
                ", stinkpotDis1=" + stinkpotDis1 +
                ", stinkpotDis2=" + stinkpotDis2 +
                ", specificwayLength=" + specificwayLength +
                ", specificwayWidth=" + specificwayWidth +
                ", specificwayMargin=" + specificwayMargin +
                ", boxLength=" + boxLength +
                ", boxWidth=" + boxWidth +
                ", boxMargin=" + boxMargin +
                ", boxGround=" + boxGround +
                ", name='" + name + '\'' +
                ", diameter=" + diameter +
                ", isClose=" + isClose +
                ", closeLength1=" + closeLength1 +
                ", closeLength2=" + closeLength2 +
                ", pillarWidth=" + pillarWidth +
                ", pillarLength=" + pillarLength +
                ", pillarDis1=" + pillarDis1 +
                ", pillarDis2=" + pillarDis2 +
                ", roomWallLength1=" + roomWallLength1 +
                ", roomWallLength2=" + roomWallLength2 +
                ", roomWallDistance=" + roomWallDistance +
                ", roomWallThickness=" + roomWallThickness +
                ", roomWallHeight=" + roomWallHeight +
                '}';
    }
}
