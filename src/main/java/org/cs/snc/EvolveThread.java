/*
 * Produces one child per call. Two independent tournaments each draw 10 random members of the
 * generation, with repeats allowed. In each tournament the member with the lowest getFitness wins,
 * and the two winners become the mother and father of the returned Individual. The generation
 * array is only read.
 */
package org.cs.snc;

import java.util.concurrent.Callable;

public class EvolveThread implements Callable<Individual> {
    private final Individual[] generation;
    private static final int tournamentSize = 10;

    public EvolveThread(Individual[] generation) {
        this.generation = generation;
    }

    @Override
    public Individual call() {
        Individual mother = tournamentSelection();
        Individual father = tournamentSelection();
        return new Individual(mother, father);
    }

    private Individual tournamentSelection() {
        Individual[] tournament = new Individual[tournamentSize];

        for(int i = 0; i < tournamentSize; i++) {
            int randomID = (int)(Math.random()*generation.length);
            tournament[i] = generation[randomID];
        }

        Individual winner = tournament[0];
        for(int i = 1; i < tournament.length; i++) {
            // The strict > keeps the earlier draw on ties; for fitnesses 50, 30, 30 the first 30
            // wins.
            if(winner.getFitness() > tournament[i].getFitness()) {
                winner = tournament[i];
            }
        }

        return new Individual(winner);
    }
}
