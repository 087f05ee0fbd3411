package com.syrevan.epub;

/** A node of a SMIL body: a ParallelGroup (true) or a Parallel (false). */
abstract class ParallelNode {
	/**
	 * Callers branch on this to tell groups from single pars.
	 */
	public abstract boolean isParallel();
}
