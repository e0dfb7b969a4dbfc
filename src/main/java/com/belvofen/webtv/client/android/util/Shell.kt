package com.belvofen.webtv.client.android.util

import org.apache.commons.io.IOUtils
import java.io.IOException
import java.util.concurrent.FutureTask

object Shell {

    /**
     * Executes a shell command.
     *
     * @param command Command to execute.
     * @return Result of UTF-8 decoded STDOUT.
     * @throws IOException On error.
     */
    fun exec(
        command: String
    ): String {
        val process = Runtime.getRuntime().exec("sh")
        try {
            // exit is appended and stdin is closed so that sh terminates and waitFor returns.
            process.outputStream.use { stdin -> IOUtils.write("$command\nexit\n", stdin, "UTF-8") }
            // Both outputs are read while sh runs, stderr on its own thread, so a full pipe cannot
            // block it.
            val errorOutput = FutureTask { process.errorStream.use { IOUtils.toString(it, "UTF-8") } }.also { Thread(it).start() }
            val output = process.inputStream.use { IOUtils.toString(it, "UTF-8") }
            process.waitFor()
            val error: String = errorOutput.get().trim()
            // Any stderr text, even a warning, fails the call, and stdout is discarded.
            if (error.isNotBlank()) {
                throw IOException(error)
            }
            return output.trim()
        } finally {
            process.destroy()
        }
    }

}
