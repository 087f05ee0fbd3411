package com.syrevan.epub;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Accepts the cpu0, cpu1, ... entries of /sys/devices/system/cpu, one for each core. */
class CpuFileFilter implements FileFilter {
	final ReaderView reader;

	CpuFileFilter(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public boolean accept(File file) {
		// The whole name must match, so cpufreq and cpuidle are not counted.
		return Pattern.matches("cpu[0-9]+", file.getName());
	}
}
