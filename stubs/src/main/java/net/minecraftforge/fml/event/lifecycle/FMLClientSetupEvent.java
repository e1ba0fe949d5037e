package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for Forge's FMLClientSetupEvent: posted on the mod bus once the client exists. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {}
