/*
 * A file-based ResourceLock. acquire opens the file for append, takes an exclusive lock on its
 * channel, truncates the file and writes the current process id, keeping the stream open so the
 * lock lasts. release closes the stream, which frees the lock. acquire must come before release; a
 * release with no held stream only logs a warning.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PidLockFile extends ResourceLock {

  private File file;
  private FileOutputStream stream;

  public PidLockFile(File file) {
    this.file = file;
  }

  private static final String strings;
  // Decodes the XOR-masked message.
  static {
    char[] current = "".toCharArray();
    int i = 0;
    while (i < current.length) {
      char udata_;
      switch (i % 5) {
        case 0: {
          udata_ = 52;
          break;
        }
        case 1: {
          udata_ = 19;
          break;
        }
        case 2: {
          udata_ = 104;
          break;
        }
        case 3: {
          udata_ = 126;
          break;
        }

        default: {
          udata_ = 50;
          break;
        }
      }
      current[i] = (char) (current[i] ^ udata_);
      i++;
    }
    strings = new String(current).intern();
  }

  @Override
  public void acquire() {
    try {
      // Append mode opens the file without clearing it, so the content is truncated only once the
      // lock is held.
      stream = new FileOutputStream(file, true);
      // Blocks until no other process holds a lock on the file; the lock lasts as long as the
      // channel stays open.
      stream.getChannel().lock();
      stream.getChannel().truncate(0);
      // The writer is flushed but never closed, since closing it would close the stream and drop
      // the lock.
      OutputStreamWriter writer = new OutputStreamWriter(stream);
      writer.write(String.valueOf(android.os.Process.myPid()));
      writer.flush();
    } catch (Throwable thrown) {
      // On failure the partly opened stream is closed and cleared, so the file descriptor is not
      // left open and a later release finds no stream.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
        stream = null;
      }
      // The original exception, checked or not, is rethrown unwrapped.
      throw rethrow(thrown);
    }
  }

  @Override
  public void release() throws IOException {
    if (stream == null) {
      Logger.warn(ResourceLock.tag, strings);
    } else {
      // Closing the stream also closes its channel and so releases the file lock.
      stream.close();
      stream = null;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
