package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply of the wallboard block service: one rendered block for each block asked, in the
 * order asked.
 */
public class OutputReplyBlocks extends OutputReply implements Serializable {

    public List<OutputBlock> blocks = new ArrayList<OutputBlock>();

    /**
     * A successful reply holding the given blocks.
     */
    public static OutputReplyBlocks ok(List<OutputBlock> blocks, int runTimeMs) {
        OutputReplyBlocks r = new OutputReplyBlocks();
        r.blocks = blocks;
        r.setup(Status.OK, runTimeMs);
        return r;
    }
}
