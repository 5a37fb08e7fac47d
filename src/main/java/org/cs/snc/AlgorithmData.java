/*
 * Carries the settings from ConfigSceneController.btnNextClicked to
 * RunSceneController.transferData. All fields are final and set once in the constructor. The image
 * is held by reference, so any later change to that BufferedImage shows through getImportedBuffIm.
 */
package org.cs.snc;

import java.awt.image.BufferedImage;

public class AlgorithmData {
    private final int numOfIndividualsPerGeneration;
    private final int numOfPolygonsPerIndividual;
    /**
     * 3 for triangles or 4 for quads, as chosen by ConfigSceneController's radio buttons.
     */
    private final int numOfVertices;
    /**
     * The ConfigSceneController slider gives 0.01 to 0.1, rounded to three decimals.
     */
    private final double mutationChance;
    /**
     * The ConfigSceneController slider gives 0.1 to 0.9, rounded to two decimals.
     */
    private final double crossoverRatio;
    private final boolean randomInheritance;
    private final boolean elitism;
    private final BufferedImage importedBuffIm;

    public AlgorithmData(int numOfIndividualsPerGeneration, int numOfPolygonsPerIndividual, int numOfVertices,
                         double mutationChance, double crossoverRatio, boolean randomInheritance, boolean elitism, BufferedImage importedBuffIm) {
        this.numOfIndividualsPerGeneration = numOfIndividualsPerGeneration;
        this.numOfPolygonsPerIndividual = numOfPolygonsPerIndividual;
        this.numOfVertices = numOfVertices;
        this.mutationChance = mutationChance;
        this.crossoverRatio = crossoverRatio;
        this.randomInheritance = randomInheritance;
        this.elitism = elitism;
        this.importedBuffIm = importedBuffIm;
    }

    public int getNumOfIndividualsPerGeneration() { return numOfIndividualsPerGeneration; }

    public int getNumOfPolygonsPerIndividual() { return numOfPolygonsPerIndividual; }

    public int getNumOfVertices() { return numOfVertices; }

    public double getMutationChance() { return mutationChance; }

    public double getCrossoverRatio() { return crossoverRatio; }

    public boolean getRandomInheritance() { return randomInheritance; }

    public boolean getElitism() { return elitism; }

    public BufferedImage getImportedBuffIm() { return importedBuffIm; }

}
