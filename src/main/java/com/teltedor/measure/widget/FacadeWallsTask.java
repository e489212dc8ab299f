/*
 * Builds the facade view's hit regions: each room gets room regions, and any wall bounding a room
 * is dropped from the view's wall list. Each remaining wall that is not of type 1 gets a wall
 * region, and FacadeWallsDoneTask is then posted to redraw.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.LogUtil2;

import java.util.ArrayList;

class FacadeWallsTask implements Runnable {
    final FacadeView facadeView;

    FacadeWallsTask(FacadeView view) {
        this.facadeView = view;
    }

    @Override
    public void run() {
        ArrayList<Room> roomArray = this.facadeView.drawModel.getRooms();
        // walls is reassigned on every run and then trimmed in place by removeWall.
        this.facadeView.walls = this.facadeView.drawModel.copy().getWalls();
        if (roomArray.size() > 0) {
            for (Room room : roomArray) {
                this.facadeView.buildRoomRegions(room.points, room);
                // Walls that bound the room's polygon leave the free wall list; the room regions cover them.
                for (WallModel w : this.facadeView.drawModel.findWallsForPolygon(room.points)) {
                    this.facadeView.removeWall(this.facadeView.walls, w);
                }
            }
        }
        LogUtil2.logDebug("tempWalls", this.facadeView.walls.toString());
        if (this.facadeView.walls.size() > 0) {
            for ( WallModel w : this.facadeView.walls) {
                // Walls of type 1 never reach addWallRegion.
                if (w.type!=1) {
                    this.facadeView.addWallRegion(w);
                }
            }
        }
        this.facadeView.handler.post(new FacadeWallsDoneTask(this));
    }
}
