package com.quanenix.library.utils.imageloader.core.assist;

/**
 * Order in which waiting loads are served (Universal Image Loader's, by name): newest first.
 */
public enum QueueProcessingType {
	LIFO
}
