package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.QmQLoaderService;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one command of the queue_log loader (QmQLoaderProcessorFactory picks the processor for the
 * command) for the service that authenticated the loader: the answer is a new vector of the same
 * kind, on the same partition and token, that the processor fills.
 * <p>
 * The rows of a partition are also copied to its "squash" partition when property
 * qloader.squash.&lt;partition&gt; names one.
 */
public abstract class QmQLoaderProcessorBase<V extends QmQLoaderVectorBase> {

    private QmQLoaderService parent = null;
    private V request = null;

    @SuppressWarnings("unchecked")
    public void init(QmQLoaderService parent, QmQLoaderVectorBase request) {
        this.parent = parent;
        this.request = (V) request;
    }

    public QmQLoaderService getParent() {
        return parent;
    }

    public V getRequest() {
        return request;
    }

    protected abstract V getNewAnswerInstance();

    protected abstract void process(V answer) throws TechException, UserException;

    /**
     * The answer to the command.
     *
     * @throws UserException when the command names no partition
     */
    public V process() throws TechException, UserException {
        if (getPartition().isEmpty()) {
            throw new UserException("No partition for " + request.getName());
        }
        V answer = getNewAnswerInstance();
        answer.setPartition(getPartition());
        answer.setToken(request.getToken());
        process(answer);
        return answer;
    }

    public String getPartition() {
        return Str.s(request.getPartition()).trim();
    }

    public String getSquashedPartition() {
        return parent.getProps().getS("qloader.squash." + getPartition(), "").trim();
    }

    /** data1..data5 of a row: the values given, then "" up to five. */
    public static List<String> checkParameters(List<String> parameters) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            l.add(parameters != null && i < parameters.size() ? Str.s(parameters.get(i)) : "");
        }
        return l;
    }
}
