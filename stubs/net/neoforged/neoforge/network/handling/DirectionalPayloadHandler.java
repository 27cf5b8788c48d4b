// Stand-in for NeoForge's DirectionalPayloadHandler: payloads reach the client here, so the client handler runs.
package net.neoforged.neoforge.network.handling;

public class DirectionalPayloadHandler<T> implements IPayloadHandler<T> {

    private final IPayloadHandler<T> clientSide;

    public DirectionalPayloadHandler(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide) {
        this.clientSide = clientSide;
    }

    @Override
    public void handle(T payload, IPayloadContext context) { clientSide.handle(payload, context); }
}
