/*
 * Holds the results of a finished run for FinalSceneController.transferData. That method shows the
 * images in slider order and the other values as labels. The constructor keeps the list it is
 * given rather than a copy.
 */
package org.cs.snc;

import java.util.ArrayList;

import javafx.scene.image.Image;

public class AfterAlgorithmData {
    /**
     * FinalSceneController sizes its view from entry 0 and saves the last entry.
     */
    private final ArrayList<Image> images;
    private final long finalFitness;
    private final int totalTimeInSeconds;
    private final int numOfGenerations;

    public AfterAlgorithmData(ArrayList<Image> images, long finalFitness, int totalTimeInSeconds, int numOfGenerations) {
        this.images = images;
        this.finalFitness = finalFitness;
        this.totalTimeInSeconds = totalTimeInSeconds;
        this.numOfGenerations = numOfGenerations;
    }

    public ArrayList<Image> getImages() { return images; }

    public long getFinalFitness() { return finalFitness; }

    public int getTotalTimeInSeconds() { return totalTimeInSeconds; }

    public int getNumOfGenerations() { return numOfGenerations; }
}
