package com.quanenix.library.utils.imageloader.core.assist;

/**
 * Order in which waiting loads are served: first in first out, or newest first.
 */
public enum QueueProcessingType {
	FIFO, LIFO
}
