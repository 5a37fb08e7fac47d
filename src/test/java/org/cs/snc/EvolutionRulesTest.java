/*
 * Checks the genetic rules on small fixed settings: setUp writes the shared static configuration
 * and an all-black target before every test, and each test changes only what it needs. Genes are
 * one flat int array, a block per polygon of x,y pairs followed by one colour.
 */
package org.cs.snc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that a run rests on: building, crossing, mutating and scoring individuals. */
class EvolutionRulesTest {
    @BeforeEach
    void setUp() {
        RunSceneController.imageWidth = 250;
        RunSceneController.imageHeight = 100;
        RunSceneController.numOfVertices = 3;
        RunSceneController.numOfPolygonsPerIndividual = 50;
        RunSceneController.randomInheritance = false;
        RunSceneController.crossoverRatio = 0.3;
        // With no mutation a child is an exact splice of its parents, which the crossover test
        // relies on.
        RunSceneController.mutationChance = 0;
        FitnessCalc.setSolution(new BufferedImage(250, 100, BufferedImage.TYPE_3BYTE_BGR));
    }

    @Test
    void ratioCrossoverTakesMotherThenFather() {
        Individual mother = new Individual();
        Individual father = new Individual();
        int[] child = new Individual(mother, father).getIndividual();
        // Fifty polygons at a ratio of 0.3 give fifteen blocks of seven genes from the mother, so
        // the cut falls at gene 105.
        int cut = 15 * 7;
        assertArrayEquals(Arrays.copyOfRange(mother.getIndividual(), 0, cut), Arrays.copyOfRange(child, 0, cut));
        assertArrayEquals(Arrays.copyOfRange(father.getIndividual(), cut, child.length), Arrays.copyOfRange(child, cut, child.length));
    }

    @Test
    void mutationKeepsColoursAndAlphaInRange() {
        RunSceneController.mutationChance = 1;
        Individual bright = new Individual();
        Individual dark = new Individual();
        // Index 6 and every seventh after it is a colour; the parents sit at the alpha bounds 85
        // and 10, so a mutation past either bound fails.
        for (int i = 6; i < 350; i += 7) {
            bright.getIndividual()[i] = new Color(255, 255, 255, 85).getRGB();
            dark.getIndividual()[i] = new Color(0, 0, 0, 10).getRGB();
        }
        for (Individual parent : new Individual[] {bright, dark}) {
            int[] child = new Individual(parent, parent).getIndividual();
            for (int i = 6; i < child.length; i += 7) {
                Color color = new Color(child[i], true);
                for (int channel : new int[] {color.getRed(), color.getGreen(), color.getBlue()})
                    assertTrue(channel >= 0 && channel <= 255);
                assertTrue(color.getAlpha() >= 10 && color.getAlpha() <= 85, "alpha " + color.getAlpha());
            }
        }
    }

    @Test
    void fitnessIsZeroForExactMatchAndGrowsWithError() {
        RunSceneController.numOfPolygonsPerIndividual = 1;
        // Three vertices at the origin enclose no area, so even red adds no error against black.
        int[] nothing = {0, 0, 0, 0, 0, 0, Color.RED.getRGB()};
        assertEquals(0, FitnessCalc.getFitness(nothing));
        // The triangle (0,0), (1000,0), (0,1000) covers all 25,000 pixels; red 100 against black
        // costs 100 squared each, giving 250,000,000, and doubling the red quadruples it.
        int[] dimRed = {0, 0, 1000, 0, 0, 1000, new Color(100, 0, 0).getRGB()};
        int[] red = {0, 0, 1000, 0, 0, 1000, new Color(200, 0, 0).getRGB()};
        assertEquals(250L * 100 * 100 * 100, FitnessCalc.getFitness(dimRed));
        assertEquals(250L * 100 * 200 * 200, FitnessCalc.getFitness(red));
    }

    @Test
    void newPolygonsLieNearTheirFirstVertex() {
        RunSceneController.numOfVertices = 4;
        RunSceneController.numOfPolygonsPerIndividual = 400;
        int[] genes = new Individual().getIndividual();
        // Four vertices give blocks of nine genes: the first vertex lies in the image and the
        // other three within 81 pixels of it.
        for (int i = 0; i < genes.length; i += 9) {
            assertTrue(genes[i] >= 0 && genes[i] < 250 && genes[i + 1] >= 0 && genes[i + 1] < 100);
            for (int j = 2; j < 8; j += 2)
                assertTrue(Math.hypot(genes[i + j] - genes[i], genes[i + j + 1] - genes[i + 1]) < 81);
        }
    }
}
