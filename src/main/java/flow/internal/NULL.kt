package flow.internal

/** Stands for "no value yet", apart from an emitted null. */
internal object NULL
