package cn.soldalix.groups.utils;

import cn.soldalix.groups.util.AppLogger;

/**
 * AppLogger under the name some screens use.
 */
public final class Logger extends AppLogger {
}
