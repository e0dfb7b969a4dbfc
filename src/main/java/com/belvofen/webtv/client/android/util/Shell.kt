package com.belvofen.webtv.client.android.util

import org.apache.commons.io.IOUtils
import java.io.IOException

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
        // exit is appended and stdin is closed so that sh terminates and waitFor returns.
        process.outputStream.use { stdin -> IOUtils.write("$command\nexit\n", stdin, "UTF-8") }
        process.waitFor()
        val error: String = IOUtils.toString(process.errorStream, "UTF-8").trim()
        // Any stderr text, even a warning, fails the call, and stdout is discarded.
        if (error.isNotBlank()) {
            throw IOException(error)
        }
        return IOUtils.toString(process.inputStream, "UTF-8").trim()
    }

}
